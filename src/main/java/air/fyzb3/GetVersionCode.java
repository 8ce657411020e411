/*
 * Prints a fixed version string to standard output when run directly.
 */
package air.fyzb3;

public class GetVersionCode {
	public GetVersionCode() {
		
	}

	public static void main(String[] args) {
		System.out.println("3.4.1");
	}

}
