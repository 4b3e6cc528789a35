/*
 * Wraps a java.util.Date as a Time, passing comparisons, equality and hashing on to the date.
 */
package ob.core;

import java.text.DateFormat;
import java.util.Date;

public class DateTime
implements Time {

	private Date _date;
	
	public DateTime(Date date) {
		_date = date;
	}
	
	@Override
	public Date getTime() {
		return _date;
	}
	
	public int compareTo(Time time) {
		return _date.compareTo(time.getTime());
	}
	
	public String toString() {
		// Uses the default locale's date format, so the text differs between locales.
		return DateFormat.getDateInstance().format(_date);
	}
	
	public boolean equals(Object obj) {
		// Any Time implementation with an equal date counts as equal, not only DateTime.
		if (obj == null) return false;
		else if (obj == this) return true;
		else if (obj instanceof Time)
			return _date.equals(((Time) obj).getTime());
		else return false;
	}	
	
	public int hashCode() {
		return _date.hashCode();
	}

	@Override
	public boolean after(Time time) {
		return _date.after(time.getTime());
	}

	@Override
	public boolean before(Time time) {
		return _date.before(time.getTime());
	}
	
}
