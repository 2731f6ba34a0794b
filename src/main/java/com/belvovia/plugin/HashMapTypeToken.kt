/*
 * Gson TypeToken subclass that keeps the full generic type HashMap<String?, Any?>? available at
 * runtime.
 */
package com.belvovia.plugin

import com.google.gson.reflect.TypeToken

class HashMapTypeToken : TypeToken<HashMap<String?, Any?>?>()
