/*
 * Holds either a NullType or a Double, with the create overload matching the argument's type
 * choosing the subclass; callers unwrap it by cast, by the OrNull accessors or by match.
 */
package com.jalderix.nitro.nitrogeolocation

import com.jalderix.nitro.core.NullType

/**
 * Represents an instance of `Double | null`
 */
sealed class NullableDouble {
  data class First(val value: NullType): NullableDouble()
  data class Second(val value: Double): NullableDouble()
  /**
   * Casts the held value to T and throws ClassCastException when T fits only the other variant.
   */
  inline fun <reified T> asType(): T = when (this) {
    is First -> this.value
    is Second -> this.value
  } as T
  inline fun <reified T> isType(): Boolean = when (this) {
    is First -> this.value
    is Second -> this.value
  } is T
  fun asFirstOrNull(): NullType? = (this as? First)?.value
  fun asSecondOrNull(): Double? = (this as? Second)?.value
  fun isFirst(): Boolean = this is First
  fun isSecond(): Boolean = this is Second

  /**
   * Runs only the lambda for the held variant and returns its result.
   */
  fun <R> match(first: (NullType) -> R, second: (Double) -> R): R {
    return when (this) {
      is First -> first(this.value)
      is Second -> second(this.value)
    }
  }

  companion object {
    @JvmStatic
    fun create(value: NullType): NullableDouble = First(value)

    @JvmStatic
    fun create(value: Double): NullableDouble = Second(value)
  }
}
