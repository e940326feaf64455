/*
 * Holds a two-level category list: top-level names plus, for each category, parallel arrays of
 * sub-category names and ids. load reads a cached UTF-8 text and parses it, and falls back to 12
 * fixed names with empty sub lists. fetch downloads the text under a 30-second CategoryTimeoutTask
 * that closes the downloader, then rewrites the cache and leaves parsing to a later parse call.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public final class CategoryData {
	private String[] categoryNames; // 大类名称
	private String[][] subNames; // 小类名称
	private String[][] subIds; // 小类对应的ID 类名,类的ID
	private String rawData;
	/**
	 * Package-private so CategoryTimeoutTask can close it; it is dropped after a successful fetch
	 * and created again by the next one.
	 */
	HttpFetcher downloader;
	private Timer timer;
	/**
	 * getSubNames and getSubIds bound their indexes by this count, not by the array lengths.
	 */
	private int categoryCount = 0;

	private boolean loaded;

	public CategoryData() {
	}

	/**
	 * 从本地缓存读取分类数据
	 */
	public final boolean load() {
		loaded = false;
		int[] size = new int[1];
		InputStream is = FileUtils
				.readFile(AppState.rootPath + AppState.categoryCachePath,
						size);
		if (is != null) {
			loaded = true;
		}
		if (loaded) {
			byte[] data = new byte[size[0]];
			try {
				is.read(data);
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				loaded = false;
			}
			 
			 
			try {
				rawData = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				loaded = false;
			}

			// The result of parse is ignored, so load returns true whenever the cache file was
			// read and decoded.
			if (loaded) {
				parse();
			}
		}
		if (!loaded) {// 使用缺省数据
			categoryNames = new String[] { "装机必备", "名站推荐", "软件下载",
					"智能软件", "休闲游戏", "精品游戏", "实用工具", "综合门户", "新闻资讯", "文学读书",
					"交友音乐", "两性健康" };
			categoryCount = categoryNames.length;
			subNames = new String[12][];
			subNames[0] = new String[] {};
			subNames[1] = new String[] {};
			subNames[2] = new String[] {};
			subNames[3] = new String[] {};
			subNames[4] = new String[] {};
			subNames[5] = new String[] {};
			subNames[6] = new String[] {};
			subNames[7] = new String[] {};
			subNames[8] = new String[] {};
			subNames[9] = new String[] {};
			subNames[10] = new String[] {};
			subNames[11] = new String[] {};

			subIds = new String[12][];
			subIds[0] = new String[] {};
			subIds[1] = new String[] {};
			subIds[2] = new String[] {};
			subIds[3] = new String[] {};
			subIds[4] = new String[] {};
			subIds[5] = new String[] {};
			subIds[6] = new String[] {};
			subIds[7] = new String[] {};
			subIds[8] = new String[] {};
			subIds[9] = new String[] {};
			subIds[10] = new String[] {};
			subIds[11] = new String[] {};

		}
		return loaded;
	}

	/**
	 * 从网络分类数据
	 */
	public final boolean fetch(String url, int connectionMode) {
		// reset empties the sub arrays but leaves categoryCount, so getSubNames gives null for
		// every index until parse runs.
		reset();
		if (downloader == null) {
			downloader = new HttpFetcher();
		}
		try {
			timer = new Timer();
			// 设置超时失败定时器
			TimerTask timeoutTask = new CategoryTimeoutTask(this);
			timer.schedule(timeoutTask, 30000); // 延时30秒执行
			downloader.download(url, connectionMode); // 开始获取分类数据，同步执行
			timer.cancel();
			loaded = downloader.isSuccess();
			if (loaded) {
				GbToUtf8Decoder decoder = new GbToUtf8Decoder();
				rawData = new String(downloader.getData(), "UTF-8");
				// Only a successful download releases the downloader; after a failure the same
				// instance serves the next fetch.
				downloader.clear();
				downloader = null;

				// 将原始分类数据保存到本地
				FileUtils
						.writeFile(AppState.rootPath
								+ AppState.categoryCachePath,
								rawData.getBytes("UTF-8"));
			}
		} catch (IOException e) {
			TextScroller.enqueue(e.getMessage());
			loaded = false;
		} catch (Exception e) {
			TextScroller.enqueue(e.getMessage());
			loaded = false;
		}
		return loaded;
	}

	/**
	 * 解析分类文本
	 */
	public final boolean parse() {
		boolean ret = false;
		if (loaded && rawData != null) {
			int pos, count, start, end;
			String temp;
			int len = rawData.length();

			// 获取动态分类个数
			temp = rawData.substring(0, Math.min(5, len));
			categoryCount = 0;
			if (temp.equals("total")) {
				pos = rawData.indexOf('\n');
				count = Integer.parseInt(rawData.substring(6, pos).trim());
			} else {
				count = 1;
				pos = 0;
			}
			categoryCount = count;
			categoryNames = new String[count];
			subNames = new String[count][];
			subIds = new String[count][];
			for (int i = 0; i < count; i++) {
				// When no '<' is left, this category and every later one keep null names and null
				// sub arrays.
				while (pos < len) {
					if (rawData.charAt(pos) == '<') {
						break;
					}
					pos++;
				}
				if (pos >= len) {
					continue;
				}
				// 此处解析子分类
				if ((start = rawData.indexOf(',', pos)) > 0) {
					categoryNames[i] = rawData.substring(pos + 1, start);
					pos = start + 1;
				}
				if ((end = rawData.indexOf('>', pos)) > 0) {
					int subCount = Integer.parseInt(rawData.substring(pos, end)
							.trim());
					subNames[i] = new String[subCount];
					subIds[i] = new String[subCount];
					pos = end + 1;
				}
				int len2 = subNames[i].length;
				// When no '|' remains the slot stays null but j still advances, so the loop always
				// ends.
				for (int j = 0; j < len2;) {
					if ((start = rawData.indexOf('|', pos)) > 0) {
						temp = rawData.substring(pos, start);
						end = temp.indexOf(',');
						if (end < 0) {
							// 没有分隔符
							subNames[i][j] = temp;
						} else {
							subNames[i][j] = temp.substring(0, end);
							subIds[i][j] = temp.substring(end + 1);
						}
						pos = start + 1;
					}
					j++;
				}
			}
			ret = true;
		}
		return ret;
	}

	public final String[] getCategoryNames() {
		return categoryNames;
	}

	/**
	 * 
	 * @param i
	 *            大类索引
	 */
	public final String[] getSubNames(int i) {
		// Returns the internal array itself, not a copy; out-of-range indexes give null.
		if (i >= 0 && i < categoryCount) {
			return subNames[i];
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @param i
	 *            大类索引
	 */
	public final String[] getSubIds(int i) {
		if (i >= 0 && i < categoryCount) {
			return subIds[i];
		} else {
			return null;
		}
	}

	/**
	 * 重置资源
	 * 
	 */
	public final void reset() {
		loaded = false;
		rawData = null;
		// Rows of subIds match subNames in length because parse and the fallback create them
		// together; the subNames rows are then dropped while subIds keeps its emptied rows.
		if (subNames != null) {
			int num1 = subNames.length;
			for (int i = 0; i < num1; i++) {
				if (subNames[i] != null) {
					int num2 = subNames[i].length;
					for (int j = 0; j < num2; j++) {
						subNames[i][j] = null;
						subIds[i][j] = null;
					}
				}
				subNames[i] = null;
			}
		}
		System.gc();
	}

	/**
	 * 释放所有资源
	 * 
	 */
	public final void release() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (downloader != null) {
			downloader.close();
		}
	}
}
