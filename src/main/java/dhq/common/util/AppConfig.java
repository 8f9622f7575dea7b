/*
 * Reads feature switches from local string resources through a lazily created singleton. Each name
 * is looked up once and then served from a static map.
 */
package dhq.common.util;

import java.util.HashMap;

public class AppConfig
{
	private static AppConfig _this = null;
	public static AppConfig Instance()
	{
		if (_this == null)
		{
			_this = new AppConfig();
		}
		return _this;
	}
	
	/**
	 * The switch is on unless the value is exactly "false" (case-sensitive), so a missing or
	 * unreadable entry counts as on.
	 */
	public boolean EnableSync()
	{
		return GetConfig("AppConfig_EnableSync").compareTo("false")!=0;
	}
	
	public boolean EnableSubscribe()
	{
		return GetConfig("AppConfig_Subscribe").compareTo("false")!=0;
	}

	public boolean EnableRegister()
	{
		return GetConfig("AppConfig_Register").compareTo("false")!=0;
	}
	
	private static HashMap<String, String> map = new HashMap<String, String>();

	// 从资源中读取配置值并缓存
	public String GetConfig(String configName)
	{
		String value = map.get(configName);
		
		// Concatenating "" with null gives "null", which marks a name that is not cached yet; a
		// failed lookup is cached as "" and is not retried.
		String rst = "" + value;
		
		if (rst.equals("null"))
		{
			try
			{
				value = LocalResource.getInstance().GetString(configName);
			} catch (Exception e)
			{
				value = "";
			}

			map.put(configName, value);
			
			rst = value;
		}
		
		return rst;
	}

}
