/*
 * Holds exactly one of four values (a NullType, a Boolean, a String or a Double) as a sealed set
 * of data subclasses, so `when` over it needs no else branch. Values go in through the overloaded
 * create functions and come out through the is-flags, the null-returning accessors or match.
 */
package com.jalderix.nitro.nitrogeolocation

import com.jalderix.nitro.core.NullType
import kotlin.jvm.JvmStatic

sealed class Variant_NullType_Boolean_String_Double {
  data class First(val value: NullType): Variant_NullType_Boolean_String_Double()
  data class Second(val value: Boolean): Variant_NullType_Boolean_String_Double()
  data class Third(val value: String): Variant_NullType_Boolean_String_Double()
  data class Fourth(val value: Double): Variant_NullType_Boolean_String_Double()

  val isFirst: Boolean
    get() = this is First
  val isSecond: Boolean
    get() = this is Second
  val isThird: Boolean
    get() = this is Third
  val isFourth: Boolean
    get() = this is Fourth

  /**
   * Each asXOrNull returns null when a different case is held, so a non-null result also confirms
   * the case.
   */
  fun asFirstOrNull(): NullType? {
    return (this as? First)?.value
  }

  fun asSecondOrNull(): Boolean? {
    return (this as? Second)?.value
  }

  fun asThirdOrNull(): String? {
    return (this as? Third)?.value
  }

  fun asFourthOrNull(): Double? {
    return (this as? Fourth)?.value
  }

  /**
   * Checks the held value rather than the case: for Fourth(2.0), isType<Double>() and
   * isType<Any>() are true, isType<String>() false.
   */
  inline fun <reified T> isType(): Boolean {
    return when (this) {
      is First -> this.value is T
      is Second -> this.value is T
      is Third -> this.value is T
      is Fourth -> this.value is T
    }
  }

  /**
   * For Second(true), asType<Double>() returns null instead of throwing.
   */
  inline fun <reified T> asType(): T? {
    return when (this) {
      is First -> this.value as? T
      is Second -> this.value as? T
      is Third -> this.value as? T
      is Fourth -> this.value as? T
    }
  }

  /**
   * Calls only the handler for the held case and returns its result.
   */
  fun <R> match(
    first: (NullType) -> R,
    second: (Boolean) -> R,
    third: (String) -> R,
    fourth: (Double) -> R,
  ): R {
    return when (this) {
      is First -> first(this.value)
      is Second -> second(this.value)
      is Third -> third(this.value)
      is Fourth -> fourth(this.value)
    }
  }

  companion object {
    /**
     * Kotlin picks the overload from the argument's static type, so create(1.5) gives Fourth;
     * JvmStatic lets Java call create on the class itself.
     */
    @JvmStatic
    fun create(value: NullType): Variant_NullType_Boolean_String_Double = First(value)
    @JvmStatic
    fun create(value: Boolean): Variant_NullType_Boolean_String_Double = Second(value)
    @JvmStatic
    fun create(value: String): Variant_NullType_Boolean_String_Double = Third(value)
    @JvmStatic
    fun create(value: Double): Variant_NullType_Boolean_String_Double = Fourth(value)
  }
}
