/*
 * The invite page.
 */
package com.whyd.hjdfd.business.invite

import android.app.Fragment
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

@Suppress("DEPRECATION")
class InviteMoneyFragment : Fragment() {
    /**
     * The view is one plain TextView, so callers can cast fragment.view to TextView; being
     * clickable, it takes taps itself rather than passing them to views behind it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(activity).apply {
            text = "邀请好友赚现金"
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.WHITE)
            isClickable = true
        }
}
