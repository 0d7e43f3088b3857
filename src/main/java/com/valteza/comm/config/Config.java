package com.valteza.comm.config;

/**
 * Application-wide settings. The constructor registers the instance, so creating the (anonymous)
 * subclass is enough to make it available through getInstance().
 */
public abstract class Config {

	protected static Config config;

	public Config() {
		config = this;
	}

	public static Config getInstance() {
		return config;
	}

	public abstract String getString(int id);

	/**
	 * Directory of the database files. Null or empty means Android's default location.
	 */
	public abstract String getDatabaseDir();
}
