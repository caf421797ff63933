/*
 * Tests rules that need no server: how DorveZaUrlMapper turns app-scheme finish links into web
 * result pages and moves other links onto the web host, how event names are looked up as keys, and
 * how UserManager keeps the user, token and login flag in shared preferences. Each test is
 * independent, and the UserManager test reads back through a second instance on the same
 * preferences to show the values persist beyond one object.
 */
package com.dorveza

import android.content.Context
import com.dorveza.datamodel.User
import com.dorveza.managers.AnalyticsManager.Keys
import com.dorveza.managers.UserManager
import com.dorveza.util.DorveZaUrlMapper
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val mapper = DorveZaUrlMapper()

    @Test
    fun orderAndCreditLinksMapToTheirResultPages() {
        assertEquals("https://m.shop.example/checkout/failure/yj16vr", mapper.map(DorveZaUrlMapper.SNAPP_MART_TEST_URL))
        // The flag after finish picks the page, false giving success and true failure as the
        // credit pair shows; for orders the last segment, id9 here, becomes the page id.
        assertEquals("https://m.shop.example/checkout/success/id9", mapper.map("snappmart://snappmart/order/finish/false/1/2/3/4/5/6/7/8/id9"))
        assertEquals("https://m.shop.example/credit/success", mapper.map("snappmart://snappmart/credit/finish/false"))
        assertEquals("https://m.shop.example/credit/failure", mapper.map("snappmart://snappmart/credit/finish/true/x"))
    }

    @Test
    fun otherLinksMoveOntoTheWebHostOrStayAsTheyAre() {
        // An order link with too few segments is returned unchanged.
        assertEquals("snappmart://snappmart/order/finish/true/short", mapper.map("snappmart://snappmart/order/finish/true/short"))
        assertEquals("http://m.shop.example:8080/cart?step=2", mapper.map("http://www.shop.example:8080/cart?step=2"))
    }

    @Test
    fun eventKeysMatchWithoutCaseAndElseAreUnknown() {
        // Names match their keys without regard to case, with hyphens standing for underscores.
        assertEquals(Keys.ORDER_SUCCESS, Keys.from("ORDER-SUCCESS"))
        assertEquals(Keys.FIRST_ORDER2, Keys.from("first-order2"))
        assertEquals(Keys.UNKNOWN, Keys.from("page-view"))
    }

    @Test
    fun theUserManagerKeepsTheUserTokenAndLoginFlag() {
        val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("DorveZaSharedPreferences", Context.MODE_PRIVATE)
        val users = UserManager(preferences, Gson())
        assertNull(users.getUser())
        // With no token stored, the sentinel EMPTY_SHARED_PREF_KEY comes back rather than null.
        assertEquals(UserManager.EMPTY_SHARED_PREF_KEY, users.getFCMToken())
        assertFalse(users.getIsUserLoggedIn())

        // A string that is not JSON and a corrupt stored value both read back as null instead of
        // throwing.
        users.setUser("not json")
        assertNull(users.getUser())
        preferences.edit().putString(UserManager.USER_SHARED_PREF_KEY, "{broken").apply()
        assertNull(users.getUser())

        val user = User("sara", "0912", "Sara", "Ahmadi", "h", "t")
        users.setUser(user)
        users.setFCMToken("fcm-1")
        users.setIsUserLoggedIn(true)
        // A second manager on the same preferences must read back all three values, so they live
        // in storage rather than in the first object.
        val again = UserManager(preferences, Gson())
        assertEquals(user, again.getUser())
        assertEquals("fcm-1", again.getFCMToken())
        assertTrue(again.getIsUserLoggedIn())
    }
}
