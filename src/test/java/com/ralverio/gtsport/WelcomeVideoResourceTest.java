/*
 * Checks that the raw resource under the fixed id of the welcome video can be opened and is not
 * empty.
 */
package com.ralverio.gtsport;

import static org.junit.Assert.assertNotEquals;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeVideoResourceTest {
    /** PromptWelcomeCustomView plays the welcome video by this number (values/public.xml pins it). */
    @Test
    public void welcomeVideoOpensByItsNumber() throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(2131492900)) {
            // read gives -1 at once for an empty stream, so an empty resource fails here.
            assertNotEquals(-1, in.read());
        }
    }
}
