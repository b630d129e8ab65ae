// Stand-in for the weather SDK's constants: the language the code names.
package cn.com.weather.constants;

public class Constants {
	public enum Language {
		ZH_CN
	}
}
