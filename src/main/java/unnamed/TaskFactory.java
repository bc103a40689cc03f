/*
 * Each factory owns one cached thread pool and hands it to every BingSearchServiceImpl it creates,
 * so tasks from one factory share threads; instances come only from create().
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskFactory {
	private ExecutorService executor = Executors.newCachedThreadPool();

	private TaskFactory() {
	}

	public static TaskFactory create() {
		return new TaskFactory();
	}

	public BingSearchService createTask() {
		BingSearchServiceImpl bingSearchServiceImpl = new BingSearchServiceImpl();
		bingSearchServiceImpl.setExecutor(executor);
		return bingSearchServiceImpl;
	}
}
