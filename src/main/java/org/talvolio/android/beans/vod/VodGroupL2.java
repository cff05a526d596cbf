/*
 * Holds a serializable group record with id, name, count and two restriction flags, and orders
 * groups by their id strings.
 */
package org.talvolio.android.beans.vod;

import java.io.Serializable;

public class VodGroupL2 implements Serializable, Comparable<VodGroupL2> {

	public String _id;
	public String name;
	public int count;
	public boolean restricted;
	public boolean restrictedAccess;

	public String getId() {
		return _id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Either flag makes the group restricted, so restricted false with restrictedAccess true still
	 * returns true; setRestricted changes only the first flag.
	 */
	public boolean isRestricted() {
		if (restricted) {
			return true;
		}
		return restrictedAccess;
	}

	public void setId(String _id) {
		this._id = _id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	@Override
	public int compareTo(VodGroupL2 another) {
		// A null argument sorts before this group.
		if (another == null)
			return 1;
		// ascending order
		return this._id.compareTo(another._id);
	}

}
