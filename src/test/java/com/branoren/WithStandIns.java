/*
 * Starts the StandIns servers before a test class's first test and stops them after its last.
 * sStandIns lets subclasses read and check server-side state.
 */
package com.branoren;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.IOException;

import standin.StandIns;

/**
 * Starts the stand-ins once a test class, before the first application, whose HttpClient reads
 * `instagram.url`, is made.
 */
public abstract class WithStandIns {
    protected static StandIns sStandIns;

    @BeforeClass
    public static void startStandIns() throws IOException {
        sStandIns = StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        sStandIns.stop();
    }
}
