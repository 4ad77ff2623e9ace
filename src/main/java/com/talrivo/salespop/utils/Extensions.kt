/*
 * Kotlin extension helpers for conditional callbacks and for random values within ranges.
 */
package com.talrivo.salespop.utils

import java.util.Random

/**
 * Returns the receiver so that ifTrue and ifFalse can chain; a null receiver runs neither body.
 */
fun Boolean?.ifTrue(body: () -> Unit): Boolean? {
    if (this == true) body()

    return this
}

//-------------------------------------------------------------------------------------------

fun Boolean?.ifFalse(body: () -> Unit): Boolean? {
    if (this == false) body()

    return this
}

//-------------------------------------------------------------------------------------------

fun CharSequence?.ifNullOrEmpty(body: () -> Unit): Boolean {
    val result = this == null || this.isEmpty()

    if (result) body()

    return result
}

fun CharSequence?.ifNotNullOrEmpty(body: () -> Unit): Boolean {
    val result = this == null || this.isEmpty()

    if (!result) body()

    return result
}

//-------------------------------------------------------------------------------------------

fun ClosedRange<Float>.random() = Random().nextFloat() * (endInclusive - start) + start
/**
 * For 3..5 this is 3 + nextInt(3), so 3, 4 or 5; the Float version draws from start up to but not
 * including end.
 */
fun ClosedRange<Int>.random() = (start+Random().nextInt(endInclusive+1-start))
