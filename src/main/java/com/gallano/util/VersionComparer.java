package com.gallano.util;

/**
 * 版本号比较: the comparison itself lives in com.base.VersionComparer, which this class joins.
 */
public class VersionComparer extends com.base.VersionComparer {
}
