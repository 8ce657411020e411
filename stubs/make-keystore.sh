#!/bin/bash
# Makes target/stub.p12: the key store of the stand-in server's HTTPS listener (port 443), whose
# certificate names every host that the app calls over https://. The JVM that runs the app trusts
# it as its trust store. Run from anywhere; does nothing if the file is newer than this script.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stub.p12
[ "$out" -nt stubs/make-keystore.sh ] && exit 0
# The https hosts, taken from the URLs in the code.
hosts=$(grep -rhoE 'https://[A-Za-z0-9.-]+' src/main/java | sed 's#https://##' | sort -u)
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
mkdir -p target
rm -f "$out"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
	-keystore "$out" -storepass stubpass -keypass stubpass -dname CN=stub -ext "SAN=${san%,}"
