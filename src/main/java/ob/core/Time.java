/*
 * A comparable point in time, exposed as a Date, with before and after tests.
 */
package ob.core;

import java.util.Date;

public interface Time
extends Comparable<Time> {

	public Date getTime();
	
	public boolean before(Time time);
	
	public boolean after(Time time);
	
}
