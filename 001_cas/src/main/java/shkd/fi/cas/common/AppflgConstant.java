/*
 * Holds one shared string constant, the application name "fi-cas".
 */
package shkd.fi.cas.common;

public class AppflgConstant {
	
    // 常量kd平台标准
    public final static String KEY_APP_NAME = "fi-cas";
    
}
