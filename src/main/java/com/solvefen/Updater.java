package com.solvefen;

/**
 * The update check's answer, as the app's Updater holds it.
 */
public class Updater extends com.gallano.update.Updater {
}
