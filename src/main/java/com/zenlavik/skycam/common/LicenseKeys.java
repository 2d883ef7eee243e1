/*
 * Holds six license key strings and one shared instance of a, both static finals created when the
 * class is first loaded.
 */
package com.zenlavik.skycam.common;

import com.ndt.ppcs_api.a;

public class LicenseKeys {
    public static final String [] licenseKeys={
            "<LICENSE_KEY_1>","<LICENSE_KEY_2>",
            "<LICENSE_KEY_3>","<LICENSE_KEY_4>","<LICENSE_KEY_5>","<LICENSE_KEY_6>"
    };

    public static final a ppcsApi=new a();
}
