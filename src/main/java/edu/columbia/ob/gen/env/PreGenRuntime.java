/*
 * Holds two process-wide settings, the core type and the instance entity, in static fields that
 * any caller can set or read; both start as null.
 */
package edu.columbia.ob.gen.env;

public class PreGenRuntime {

	public static final String BASE_TYPE = "type";
	private static String _coreType;
	private static String _instanceEntity;
	
	public static String getCoreType() {
		return _coreType;
	}
	
	public static void setCoreType(String coreType) {
		_coreType = coreType;
	}
	
	public static void setInstanceEntity(String instanceEntity) {
		_instanceEntity = instanceEntity;
	}
	
	public static String getInstanceEntity() {
		return _instanceEntity;
	}
}
