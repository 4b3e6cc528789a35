/*
 * Base for named features: equality needs the same name plus a subclass check, hashing uses only
 * the name, and ordering compares names.
 */
package ob.core;

public abstract class AbstractFeature
implements Feature {

	private String _name;
	
	public AbstractFeature(String name) {
		_name = name;
	}
	
	@Override
	public String getName() {
		return _name;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		else if (obj == this) return true;
		else if (obj instanceof Feature) {
			Feature other = (Feature) obj;
			
			if (_name.equals(other.getName()) && featureEquals(other)) return true;
			else return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Hashing only the name keeps equal features in the same bucket, since equality always
	 * requires equal names.
	 */
	public int hashCode() {
		return _name.hashCode();
	}
	
	protected abstract boolean featureEquals(Feature other);
	
	@Override
	public int compareTo(Feature o) {
		return _name.compareTo(o.getName());
	}
	
}
