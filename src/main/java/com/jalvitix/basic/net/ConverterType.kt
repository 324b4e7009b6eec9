/*
 * Chooses which Retrofit converter factory NetManager installs for a service's responses.
 */
package com.jalvitix.basic.net

enum class ConverterType {
    Gson,
    Moshi,
}
