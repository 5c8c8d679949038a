/*
 * Stand-in for the base activity of the app's base library com.dreamlin (no registry serves it):
 * a framework Activity that can show a fragment over its content.
 */
package com.dreamlin.base.ui

import android.app.Activity
import android.app.Fragment

@Suppress("DEPRECATION")
open class NoBindActivity : Activity() {
    /** Shows the fragment added under tag, or else the factory's new one, added under tag. */
    fun navigateFragment(tag: String, factory: () -> Fragment) {
        val existing = fragmentManager.findFragmentByTag(tag)
        val transaction = fragmentManager.beginTransaction()
        if (existing != null) {
            transaction.show(existing)
        } else {
            transaction.add(android.R.id.content, factory(), tag).addToBackStack(tag)
        }
        transaction.commit()
    }
}
