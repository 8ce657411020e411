package com.list.cls;

import android.graphics.Bitmap;

import java.util.LinkedList;
import java.util.List;

/**
 * Downloads the images of the products handed to it, one after another on a worker thread, into
 * DataStation's files (named by product id); HandlerUpdateUI refreshes the list after each one.
 */
public class DownLoadImgTaskController {
	private static final DownLoadImgTaskController controller = new DownLoadImgTaskController();
	private final LinkedList<Product> tasks = new LinkedList<Product>();
	private Thread worker;

	public static DownLoadImgTaskController getController() {
		return controller;
	}

	public synchronized void setList(List<Product> list) {
		tasks.addAll(list);
	}

	public synchronized void clearTasks() {
		tasks.clear();
	}

	/** Starts the worker unless it is already running; it stops when no task is left. */
	public synchronized void execute() {
		if (worker != null && worker.isAlive()) {
			return;
		}
		worker = new Thread() {
			@Override
			public void run() {
				DataStation station = DataStation.getDataStation();
				for (Product p; (p = next()) != null;) {
					if (station.getBitmap(p.getProductID()) == null) {
						Bitmap bitmap = UploadFile.getImgByURL(p.getProductImgPath());
						if (bitmap != null) {
							station.setBitmap(p.getProductID(), bitmap);
							HandlerUpdateUI.notifyChange();
						}
					}
				}
			}
		};
		worker.start();
	}

	private synchronized Product next() {
		Product p = tasks.poll();
		if (p == null && worker == Thread.currentThread()) {
			worker = null;
		}
		return p;
	}
}
