// Stand-in for the Nitro core's NullType: the JS `null` inside variants such as NullableDouble.
package com.jalderix.nitro.core

object NullType
