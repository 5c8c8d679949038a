/*
 * Opens the invite-money fragment only when the activity is non-null and neither destroyed nor
 * finishing, with the fragment's class name as its tag.
 */
package helper

import com.dreamlin.base.ui.NoBindActivity
import com.whyd.hjdfd.business.invite.InviteMoneyFragment

object InviteNavigator {
    fun openInviteFragment(activity: NoBindActivity?) {
        activity?.let {
            if (!it.isDestroyed && !it.isFinishing) {
                val tag = InviteMoneyFragment::class.java.name
                it.navigateFragment(tag, { InviteMoneyFragment() })
            }
        }
    }
}
