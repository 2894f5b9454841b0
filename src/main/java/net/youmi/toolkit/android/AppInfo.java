/*
 * Holds one downloadable app's details (address, package, version, size, status and local package
 * path) and decides from them whether it can be installed, or downloaded and then installed. Both
 * checks return false instead of throwing.
 */
package net.youmi.toolkit.android;

final class AppInfo
{
	private String url;
	private int versionCode = 0;
	private int status = 0;
	private String name;
	private int size;
	private String packageName;
	private int flag = 0;
	private String downloadUrl;
	private String path;// 返回的安装包路径

	int getStatus()
	{
		return this.status;
	}

	void setStatus(int status)
	{
		this.status = status;
	}

	public int getSize()
	{
		return this.size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUrl()
	{
		return url;
	}

	void setUrl(String url)
	{
		this.url = url;
	}

	public String getPath()
	{
		return this.path;
	}

	/**
	 * Only a non-blank value is stored, after trimming. Null or whitespace-only input leaves the
	 * earlier path in place: "  /a.apk " stores "/a.apk", while "  " changes nothing.
	 */
	void setPath(String path)
	{
		try
		{
			if (path != null)
			{
				path = path.trim();
				if (path.length() > 0)
				{
					this.path = path;
				}
			}
		}
		catch (Throwable t)
		{
		}
	}

	public int getVersionCode()
	{
		return versionCode;
	}

	void setVersionCode(int versionCode)
	{
		this.versionCode = versionCode;
	}

	String getPackageName()
	{
		return packageName;
	}

	void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	String getDownloadUrl()
	{
		return downloadUrl;
	}

	void setDownloadUrl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}

	/**
	 * True exactly when a path has been set. Because setPath refuses blanks, a non-null path is
	 * never empty.
	 */
	boolean canInstall()
	{
		try
		{
			if (path != null)
			{
				return true;
			}
			else
			{
				LogHelper.debug("isAppCanBeInstall 1");
				return false;
			}
		}
		catch (Throwable t)
		{
			return false;
		}

	}

	/**
	 * Needs both a download address and a package name, then defers to canInstall, so a missing
	 * path also gives false.
	 */
	boolean canDownloadAndInstall()
	{
		try
		{
			if (downloadUrl == null)
			{
				LogHelper.debug("isAppCanBeDownload_And_Install 1");
				return false;
			}

			if (packageName == null)
			{
				LogHelper.debug("isAppCanBeDownload_And_Install 2");
				return false;
			}

			return canInstall();
		}
		catch (Throwable t)
		{
			return false;
		}
	}
}
