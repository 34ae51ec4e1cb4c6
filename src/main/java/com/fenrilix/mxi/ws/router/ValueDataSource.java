package com.fenrilix.mxi.ws.router;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ValueDataSource {
	
	private static final Logger mLogger = Logger.getLogger(ValueDataSource.class.getName());
	
	/**
	 * Provides reading and writing of the data behind a value type.
	 */
	public static interface RecordValueDataSourceProvider<T extends Value> {
		
		/**
		 * Creates an InputStream reading local data.
		 * @param value the value providing the data described in this instance
		 * @return an InputStream instance which can be used to read the data
		 */
		InputStreamWithLength getData(T value) throws IOException;
		
		/**
		 * Stores the data read from the given stream into the value.
		 * @param value the value receiving the data
		 * @param inputStream the stream to read the data from
		 */
		void setData(T value, InputStream inputStream) throws IOException;
	}

	public static class InputStreamWithLength {
		
		public Long length;
		public InputStream inputStream;

		public InputStreamWithLength(Long length, InputStream inputStream){
			this.length = length;
			this.inputStream = inputStream;
		}
	}
	
	final static Map<Class<? extends Value>, RecordValueDataSourceProvider<? extends Value >> providers = new HashMap<Class<? extends Value>, RecordValueDataSourceProvider<? extends Value>>();

	/**
	 * Creates an InputStream reading local data.
	 * @param rv the value providing the data described in this instance
	 * @return an InputStream instance which can be used to read the data, or null if no value or provider is available
	 */
	public static InputStreamWithLength getData(Value rv) throws IOException {
		if(null == rv) {
			return null;
		}
		
		final RecordValueDataSourceProvider provider = providers.get(rv.getClass());
		if(null == provider) {
			mLogger.error("no registered DataSourceProvider for class=" + rv.getClass().getCanonicalName());
			return null;
		}
		
		return provider.getData(rv.getClass().cast(rv));
	}
	
	/**
	 * Stores data read from the given stream into the value, using its registered provider.
	 * @param rv the value receiving the data
	 * @param source the stream to read from
	 */
	public static void setData(Value rv, InputStream source) throws IOException {
		if(null == rv) {
			throw new NullPointerException("No RecordValue supplied to RecordValueDataSource.setData");
		}
		
		final RecordValueDataSourceProvider provider = providers.get(rv.getClass());
		if(null == provider) {
			throw new IllegalArgumentException("Class type=" + rv.getClass().getCanonicalName() + " does not have a registered DataSourceProvider.");
		}
		
		provider.setData(rv.getClass().cast(rv), source);
	}
	/**
	 * Register a provider for a class/datasource name
	 * @param classType
	 * @param provider
	 * @return A previously registered provider, if one exists
	 */
	public static RecordValueDataSourceProvider registerDataSource(Class<? extends Value> classType, RecordValueDataSourceProvider<? extends Value> provider ) {
		mLogger.info("Registering data source provider for class=" + classType.getCanonicalName());
		return providers.put(classType, provider);
	}
}
