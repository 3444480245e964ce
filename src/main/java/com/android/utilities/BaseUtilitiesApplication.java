package com.android.utilities;

/**
 * The Application class every app using this library extends; UtilitiesConfiguration checks for it.
 */
public class BaseUtilitiesApplication extends android.app.Application {
}
