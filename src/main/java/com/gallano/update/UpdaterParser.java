package com.gallano.update;

import java.io.InputStream;

public interface UpdaterParser {

	/**
	 * Reads an Updater from XML in the layout shown on serialize.
	 */
	public abstract Updater parse(InputStream is) throws Exception;

	/**
	 * 序列化xml <update>
	 * <versionNumber>0.1.2</versionNumber> <url>...</url>
	 * <description>新版本描述</description> <fileSize>2M</fileSize>
	 * <forceUpdate>false</forceUpdate> <develop>false</develop> </update>
	 */
	public abstract String serialize(Updater update) throws Exception;

}
