/*
 * Converts the saved state of an ExpandableListView into the state type of AbsListView, and back,
 * through reflection on the platform's non-public SavedState classes. Each direction reads
 * selectedId and position from the source object, writes them into a new Parcel in a fixed layout,
 * rewinds the parcel and builds the target through its first declared constructor. Any reflective
 * failure is printed and then turned into a RuntimeException, so neither method returns null.
 */
package com.id10000.frame.ui.listview;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class SavedStateConversion {
	
	// prohibit instantiating
	private SavedStateConversion() {
	}
	
	public static Parcelable getAbsListViewSavedState(Parcelable esss) {
		try {
			// The fields are looked up on ExpandableListView$SavedState, so esss must be an
			// instance of that class. Otherwise getLong throws IllegalArgumentException, and the
			// method ends in the RuntimeException below.
			Class<?> gss = Class.forName("android.widget.ExpandableListView$SavedState");
			Field selectedIdField = gss.getDeclaredField("selectedId");
			selectedIdField.setAccessible(true);
			Field positionField = gss.getDeclaredField("position");
			positionField.setAccessible(true);
			
			// The layout is: long selectedId, long 0, int 0, int position. The target is built
			// from this parcel, so the order and the types of these writes have to match what its
			// constructor reads.
			Parcel parcel = Parcel.obtain();
			parcel.writeLong(selectedIdField.getLong(esss));
			parcel.writeLong(0l);
			parcel.writeInt(0);
			parcel.writeInt(positionField.getInt(esss));
			// The rewind is required: after the writes the parcel position sits at the end, so the
			// constructor would start reading past the data.
			parcel.setDataPosition(0);
			
			Class<?> lvss = Class.forName("android.widget.AbsListView$SavedState");
			// Only the first declared constructor is used, and it is given the parcel alone. If
			// that constructor takes other parameters, newInstance throws
			// IllegalArgumentException.
			Constructor<?> lvssConstructor = lvss.getDeclaredConstructors()[0];
			lvssConstructor.setAccessible(true);
			
			return (Parcelable)(lvssConstructor.newInstance(parcel));
		}
		catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
		catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch(InstantiationException e) {
			e.printStackTrace();
		}
		catch(IllegalAccessException e) {
			e.printStackTrace();
		}
		catch(InvocationTargetException e) {
			e.printStackTrace();
		}
		catch(SecurityException e) {
			e.printStackTrace();
		}
		catch(NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		// Reached only through one of the catch blocks above.
		throw new RuntimeException("Conversion from ExpandableListView$SavedState to AbsListView$SavedState failed!");
	}
	
	public static Parcelable getExpandableListViewSavedState(Parcelable lvss) {
		try {
			Class<?> lv = Class.forName("android.widget.AbsListView$SavedState");
			Field selectedIdField = lv.getDeclaredField("selectedId");
			selectedIdField.setAccessible(true);
			Field positionField = lv.getDeclaredField("position");
			positionField.setAccessible(true);
			
			// The reverse layout is only long selectedId followed by int position, with no zero
			// slots.
			Parcel parcel = Parcel.obtain();
			parcel.writeLong(selectedIdField.getLong(lvss));
			parcel.writeInt(positionField.getInt(lvss));
			parcel.setDataPosition(0);
			
			Class<?> elv = Class.forName("android.widget.ExpandableListView$SavedState");
			Constructor<?> elvssConstructor = elv.getDeclaredConstructors()[0];
			elvssConstructor.setAccessible(true);
			
			return (Parcelable)(elvssConstructor.newInstance(parcel));
		}
		catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
		catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch(InstantiationException e) {
			e.printStackTrace();
		}
		catch(IllegalAccessException e) {
			e.printStackTrace();
		}
		catch(InvocationTargetException e) {
			e.printStackTrace();
		}
		catch(SecurityException e) {
			e.printStackTrace();
		}
		catch(NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		throw new RuntimeException("Conversion from AbsListView$SavedState to ExpandableListView$SavedState failed!");
	}
	
}
