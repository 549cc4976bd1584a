package com.solteto.ddbaobiao.db;

import android.content.Context;
import android.os.Environment;

import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.ui.brand.FilterBrandBean;
import com.solteto.ddbaobiao.ui.brand.FilterCategoryBean;
import com.solteto.ddbaobiao.ui.brand.FilterModelBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

/**
 * Singleton over the bundled SqliteDB. sqlDB is assigned only at the end of the background copy
 * thread, so queries wait for that thread to finish.
 */
public class DBManager {

	private static DBManager mDBDbManager = null;

	private SqliteDB sqlDB;

	private Thread copyThread;

	private Context mCtx;

	/**
	 * Only the first call stores a context, and it stores the application context. Later calls
	 * ignore their argument and return the same instance.
	 */
	public static DBManager getInstance(Context context) {

		if (mDBDbManager == null) {
			mDBDbManager = new DBManager();
			mDBDbManager.mCtx = context.getApplicationContext();
			mDBDbManager.copyDataBase();
		}
		return mDBDbManager;
	}

	// 首次使用时把压缩在 raw 资源中的数据库解压到数据库目录
	private void copyDataBase() {

		// The copy runs off the calling thread, so getInstance returns before sqlDB exists.
		copyThread = new Thread(new Runnable() {
			@Override
			public void run() {

				int count = 0;
				String databasePath = mDBDbManager.mCtx.getDatabasePath(
						"ddbaobiaodb").getPath();

				File file = new File(databasePath);

				// Copies only when the database file is absent, so an existing file is kept as it
				// is.
				if (!file.exists()) {
					File fileD = new File("/data"
							+ Environment.getDataDirectory().getAbsolutePath()
							+ "/com.solteto.ddbaobiao/databases");
					if (!fileD.exists()) {
						fileD.mkdirs();
					}

					byte[] buffer = new byte[1024];
					int readSum = 0;

					try {
						InputStream inputStream = mDBDbManager.mCtx.getResources()
								.openRawResource(R.raw.ddbaobiao);
						OutputStream output = new FileOutputStream(databasePath);
						ZipInputStream zipInputStream = new ZipInputStream(
								new BufferedInputStream(inputStream));
						// Only the first zip entry is read, and it becomes the whole database
						// file.
						zipInputStream.getNextEntry();
						BufferedInputStream b = new BufferedInputStream(
								zipInputStream);
						// Copies in chunks of up to 1024 bytes until the stream reports -1.
						while ((count = b.read(buffer)) != -1) {
							output.write(buffer, 0, count);
							readSum += count;
						}
						output.flush();
						output.close();
						zipInputStream.close();
					} catch (Exception e) {
						// A partial file would be kept by the exists check above on later runs.
						file.delete();
					}

				}
				// Created after the copy attempt so SqliteDB opens the copied file. It is created
				// even when the copy threw.
				mDBDbManager.sqlDB = new SqliteDB(mDBDbManager.mCtx);
			}
		});
		copyThread.start();

	}

	/** The database once the copy thread has finished. */
	private SqliteDB db() {
		try {
			mDBDbManager.copyThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return mDBDbManager.sqlDB;
	}

	/**
	 * 根据地市名称获取地市CODE
	 * 
	 * @return
	 */
	public HashMap<String, Integer> getAreaCode(String province, String city) {
		HashMap<String, Integer> codeMap = null;
		// Both names must be non-blank, otherwise null is returned. A null province or city
		// throws.
		if (!"".equals(province.trim()) && !"".equals(city.trim())) {
			codeMap = db().getAreaCode(province, city);
		}
		return codeMap;
	}
	
	/**
	 * 品牌列表
	 * 
	 * @return
	 */
	public ArrayList<FilterBrandBean> getBrandList() {

		// Waits for the copy thread to set sqlDB.
		return db().getBrandList();
	}
	
	/**
	 * 类别列表
	 * 
	 * @return
	 */
	public ArrayList<FilterCategoryBean> getCategoryList(int brandid) {

		return db().getCategoryList(brandid);
	}
	
	/**
	 * 车型列表
	 * 
	 * @return
	 */
	public ArrayList<FilterModelBean> getModelList(int categoryid) {

		return db().getModelList(categoryid);
	}

}
