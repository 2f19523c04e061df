/*
 * Launches the app and checks that a c2n_pkgname call is answered with the package name on
 * n2c_pkgname.
 */
package com.drasano.empires;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaunchTest extends GameTestBase {
    @Test
    public void launchAndStartSignal() {
        launch();
        game("c2n_pkgname", "");
        assertEquals("com.drasano.empires", answer("n2c_pkgname"));
    }
}
