package com.norvidor.blcloudac;

/**
 * 需求：根据空调码解析空调的详细信息
 * 进行解码
 * 可根据条件设置一个新的数据，用于新空调
 */
public class Constants {
	/**
	 * 空调状态
	 * close :空调关闭
	 * open : 空调打开
	 */
	public enum BLCloudACState{
		CLOUD_AC_STATE_CLOSE,
		CLOUD_AC_STATE_OPEN
	}
	
	/**
	 * 空调风速
	 * auto : 空调自动调节谁风
	 * low : 空调低风
	 * middle : 空调中低风
	 * high : 空调高风
	 */
	public enum BLCloudACWindSpeed{
		CLOUD_AC_WINDSPEED_AUTO,
		CLOUD_AC_WINDSPEED_LOW,
		CLOUD_AC_WINDSPEED_MIDDLE,
		CLOUD_AC_WINDSPEED_HIGH
	}
	
	/**
	 * 风向
	 * fixed : 空调风向固定
	 * auto : 空调风向自动调节
	 */
	public enum BLCloudACWindDirect{
		CLOUD_AC_WINDDIRECT_FIXED,
		CLOUD_AC_WINDDIRECT_AUTO
	}
	
	/**
	 * Air condition Mode
	 * auto : auto adjust
	 * cold : cold mode
	 * humidity : humidity mode
	 * wind : wind mode
	 * heat : heat mode
	 */
	public enum BLCloudACMode{
		CLOUD_AC_MODE_AUTO,
		CLOUD_AC_MODE_COLD,
		CLOUD_AC_MODE_HUMIDITY,
		CLOUD_AC_MODE_WIND,
		CLOUD_AC_MODE_HEAT
	}
	
	/**
	 * Air condition keyCode
	 * switch : switch
	 * mode : mode 
	 * tempAdd : temparature add
	 * tempSub : temparature sub
	 * windSpeed : wind speed
	 */
	public enum BLCloudACKey{
		CLOUD_AC_KEY_SWITCH,
		CLOUD_AC_KEY_MODE,
		//温度加
		CLOUD_AC_KEY_TEMP_ADD,
		//温度减
		CLOUD_AC_KEY_TEMP_SUB,
		CLOUD_AC_KEY_WIND_SPEED
	}
	
	public static int length_irda_basic_product_t = 108;
	public static int length_irda_con_low_frame_t = 960;
	public static int length_irda_con_low_frame_temp_t = 57600;
	public static int length_irda_con_low_frame_mode_t = 288000;
	public static int length_irda_con_low_frame_speed_t = 3840;
}
