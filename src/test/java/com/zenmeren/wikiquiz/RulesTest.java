/*
 * Unit-level tests of rules that the screens depend on. They cover how the stored account session
 * keeps its rows and expires, when credentials and world tokens are accepted, the password and
 * translation helpers, building the chart URL, and sorting form fields by their order value. Each
 * test calls the model and utility classes directly instead of driving an activity.
 */
package com.zenmeren.wikiquiz;

import com.app.core.model.FormField;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.LanguageCache;
import app.model.AccountManager;
import app.util.AppContext;
import common.util.AppUtils;
import d.f.d.autoregistry.FieldOrderComparator;
import shared.platform.app.model.AccountDefinitions;
import shared.platform.app.model.AccountEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {

    @Test
    public void storedAccountKeepsItsRowsAndExpires() throws Exception {
        // org.json accepts unquoted keys and single-quoted strings, so this compact literal
        // parses.
        AccountManager account = (AccountManager) new AccountManager().fromJson(new JSONObject(
                "{id:7,appKey:'k',features:[{stats:true}],settings:[{rankings:false}],permissions:[19]}"));
        // Saving twice must not duplicate the child rows: the reloaded session still has exactly
        // one feature.
        account.save();
        account.save();
        account.apply();
        AccountManager stored = AccountManager.getSession();
        // A session freshly loaded from storage has no cached feature list, so getFeatures must
        // read the stored rows.
        assertNull(stored.getCachedList(stored.keys.features));
        assertEquals(1, stored.getFeatures().size());
        assertTrue((Boolean) stored.getFeatures().get(0).values.get(stored.getFeatures().get(0).keys.stats));
        assertTrue(stored.hasPermission(19));
        assertFalse(stored.hasPermission(20));

        // Once the expiration time is in the past, getSession returns null even though the row was
        // saved.
        stored.setExpiration(System.currentTimeMillis() - 1);
        stored.save();
        assertNull(AccountManager.getSession());
    }

    @Test
    public void credentialsNeedALoginAndGoWithTheSession() {
        // Credentials with an empty login are refused. A non-empty login is accepted.
        assertFalse(AppContext.getInstance().saveCredentials(1, "", "secret"));
        assertTrue(AppContext.getInstance().saveCredentials(1, "ana", "secret"));
        AppContext.getInstance().setToken("t");
        assertTrue(AppContext.getInstance().hasSession());
        AppContext.getInstance().clearSession(true);
        assertFalse(AppContext.getInstance().hasSession());
        // Clearing the session with true also deletes the stored account rows for that login.
        assertTrue(AccountDefinitions.TABLE.findBy(AccountEntry.KEYS.login, "ana").isEmpty());
        assertFalse(AppContext.getInstance().saveWorldToken(" "));
    }

    @Test
    public void textRules() {
        // "Clave1234" is accepted. Removing two digits makes it too short, and dropping all digits
        // or all letters is refused.
        assertTrue(AppUtils.isValidPassword("Clave1234"));
        assertFalse(AppUtils.isValidPassword("Clave12"));
        assertFalse(AppUtils.isValidPassword("clavesinnumero"));
        assertFalse(AppUtils.isValidPassword("123456789"));
        assertEquals("2d7ab945c805de727c3dfde3d42b68d2aa3bfdc4380dedacb79c05d6458613f5", AppUtils.encodePassword("x", true));
        assertEquals("9de9aa791dbd268d501b119870872ffe", AppUtils.encodePassword("x", false));
        // translate returns the app's resource string until LanguageCache holds a value for the
        // key, and from then on returns the cached value.
        assertEquals(AppUtils.translate(R.string.TR_ACEPTAR), org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.TR_ACEPTAR));
        LanguageCache.getInstance().putString("TR_ACEPTAR", "OK!");
        assertEquals("OK!", AppUtils.translate(R.string.TR_ACEPTAR));
        // The null arguments are left out of the query, so only user, token and width appear.
        assertEquals(server.baseUrl() + "chart/full?user=3&token=t&width=200", AppUtils.buildChartUrl("full", 200, null, null, null, 3, "t", null));
    }

    @Test
    public void formFieldsSortByOrder() {
        ArrayList<FormField> fields = new ArrayList<>();
        // The orders 1.5, 1.2, 3 and 0 must come out in ascending order: 0, 1.2, 1.5, 3.
        for (float order : new float[]{1.5f, 1.2f, 3, 0}) {
            FormField field = new FormField();
            field.order = order;
            fields.add(field);
        }
        Collections.sort(fields, new FieldOrderComparator(null));
        assertEquals(Arrays.asList(0f, 1.2f, 1.5f, 3f), Arrays.asList(fields.get(0).order, fields.get(1).order, fields.get(2).order, fields.get(3).order));
    }
}
