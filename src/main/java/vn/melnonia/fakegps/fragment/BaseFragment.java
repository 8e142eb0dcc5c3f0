/*
 * Base fragment plus static helpers that put fragments into the content_frame container.
 * setFragment and setFragmentNoBackStack both get a replace transaction from _setFragment and
 * differ only in whether they add a back-stack entry. That entry is named with the fragment's
 * simple class name, which is the same key _setFragment pops by, so reopening a class already on
 * the stack unwinds to it rather than stacking another copy. getFramentByName builds a fragment
 * from a display name by reflection, and onAttach keeps the activity in mActivity for subclasses.
 */
package vn.melnonia.fakegps.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import java.lang.reflect.InvocationTargetException;

import vn.melnonia.fakegps.R;

public class BaseFragment extends Fragment {
	protected View mView = null;
	protected Activity mActivity = null;

	@SuppressLint("NewApi")
	public static void setFragment(ActionBarActivity context,
			Fragment fragToShow) {
		FragmentTransaction tx = _setFragment(context, fragToShow);
		if (tx != null) {
			tx.addToBackStack(fragToShow.getClass().getSimpleName()).commit();
		}
	}

	public static void setFragmentNoBackStack(ActionBarActivity context,
			Fragment fragToShow) {
		FragmentTransaction tx = _setFragment(context, fragToShow);
		if (tx != null) {
			tx.commit();
		}
	}

	private static FragmentTransaction _setFragment(ActionBarActivity context,
			Fragment fragToShow) {
		// With no activity this returns null, and both callers then skip the commit, so nothing
		// changes.
		if (context == null) {
			return null;
		}

		FragmentManager fragmentManager = context.getSupportFragmentManager();
		// Pops only when the stack holds entries, and any exception from popping is ignored so the
		// replace still goes ahead.
		if (fragmentManager.getBackStackEntryCount() != 0) {
			try {
				fragmentManager.popBackStackImmediate(fragToShow.getClass()
						.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (Exception e) {
			}
		}

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.replace(R.id.content_frame, fragToShow);
		return transaction;
	}

	public static Object getFramentByName(Context context, String name)
			throws Fragment.InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, ClassNotFoundException,
			java.lang.InstantiationException {
		// Example: "Ho me" becomes "Home", then "HomeFragment", then
		// "<package>.fragment.HomeFragment"; that class needs a public no-arg constructor,
		// otherwise the declared exceptions propagate to the caller.
		name = name.replace(" ", "");
		name = name + "Fragment";
		name = context.getPackageName() + ".fragment." + name;
		return Class.forName(name).getConstructor().newInstance();
	}

	public static boolean isFragmentAdded(ActionBarActivity context,
			int layoutId, Class<?> clazz) {
		FragmentManager fragmentManager = context.getSupportFragmentManager();
		Fragment f = fragmentManager.findFragmentById(layoutId);
		// An empty container gives false, and isInstance also accepts subclasses of clazz.
		return f != null && isOf(clazz, f);
	}

	public static boolean isOf(Class<?> clazz, Object obj) {
		return clazz.isInstance(obj);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mActivity stays null until the fragment is attached, so subclasses can use it only from
		// onAttach onward.
		mActivity = activity;
	}
}
