package com.solvefen;

import java.io.InputStream;

/**
 * Reads and writes an Updater as XML: <update><url/><forceUpdate/><versionNumber/><description/></update>.
 */
public interface UpdaterParser {
	Updater parse(InputStream is) throws Exception;

	String serialize(Updater updater) throws Exception;
}
