/*
 * Abstract configuration that adds the host and local storage paths to Config; the concrete
 * subclass is supplied by MyApplication.
 */
package com.valteza;

import com.valteza.comm.config.Config;

public abstract class ValtezaConfig extends Config {
	/**
	 * Casts the inherited static config, so it is valid only after a ValtezaConfig subclass has
	 * been created.
	 */
	public static ValtezaConfig getInstance(){
		return (ValtezaConfig) config;
	}

	public abstract String getHost();

	public abstract String getHomePath();

	public abstract String getDownloadPath();
	
	public abstract String getCachePath();

	public abstract String getAttachmentPath();

	public abstract String getResourceDownloadPath();

	public abstract String getBookDownloadPath();

	public abstract String getCoursewareDownloadPath();

}
