/*
 * Lays out circles in a cluster by repeated relaxation inside a screen rectangle.
 * createRandomPositionsToCircles puts each circle near the rectangle's center and adds it to
 * circles; startPacking then runs iterateLayout many times. Each pass pushes overlapping pairs
 * apart and then pulls every circle slightly toward the center. Circle is an inner class, so it
 * reads screenBounds, and Vector2D is a mutable PointF whose operations change it in place.
 */
package com.talrivo.salespop.utils

import android.graphics.PointF
import android.graphics.Rect
import android.os.Handler
import kotlin.math.sqrt

class CirclePacking(var screenBounds: Rect) {

    val circles: MutableList<Circle> = mutableListOf()
    var dragCircle: Circle? = null
    /**
     * Sets both the number of passes in startPacking and the step of the center pull.
     */
    var iterations: Int = 150

    fun createCircle(id: Int, vector: Vector2D, radius: Float): Circle {
        return Circle(id, vector, radius)
    }

    fun iterateLayout(iterations: Int) {
        val distance = Vector2D()
        circles.apply {
            // Sorting farthest first means outer circles are separated before inner ones in each
            // pass.
            if (size > 1) sortByDescending { it.distanceToCenter() }
        }
        circles.forEachIndexed { _, c1 ->
            circles.forEach { c2 ->
                if (c1 == c2) return@forEach
                distance.x = c2.vector.x - c1.vector.x
                distance.y = c2.vector.y - c1.vector.y
                val radii = c1.radius + c2.radius
                val distSquared = (distance.x * distance.x) + (distance.y * distance.y)
                // push overlapping circles apart, staying inside the screen bounds
                if (distSquared < radii * radii - 0.01) {
                    distance.normalize()
                    // Scales the unit vector from c1 to c2 to half the overlap: radii 30 with
                    // centers 20 apart give a 5 px shift.
                    distance.multiply((radii - (Math.sqrt(distSquared.toDouble()).toFloat())) * 0.5f)

                    circlePositionFromCenter(c2.vector.x + distance.x, c2.vector.y + distance.y, c2.radius)
                    val pos = circlePositionFromCenter(c1.vector.x - distance.x, c1.vector.y - distance.y, c1.radius)
                    // Only c1 moves, away from c2, and on each axis only if its bounding box stays
                    // strictly inside the bounds; c2 is pushed when it becomes c1.
                    if (pos.x > screenBounds.left &&
                            pos.x + c1.radius * 2 < screenBounds.right
                    ) c1.vector.x -= distance.x
                    if (pos.y > screenBounds.top &&
                            pos.y + c1.radius * 2 < screenBounds.bottom
                    ) c1.vector.y -= distance.y
                }
            }
        }

        // pull circles toward the center
        val inc = 0.1f / iterations
        // With inc = 0.1 / 150, a circle 300 px from center moves 0.2 px closer per pass.
        circles.forEach { c ->
            distance.x = c.vector.x - screenBounds.centerX()
            distance.y = c.vector.y - screenBounds.centerY()
            distance.multiply(inc)
            c.vector.x = (c.vector.x) - distance.x
            c.vector.y = (c.vector.y) - distance.y
        }
    }

    fun circlePositionFromCenter(x: Float, y: Float, radius: Float): PointF {
        return PointF(x - radius, y - radius)
    }

    fun startPacking() {
        Handler()
        (0..iterations).forEach {
            iterateLayout(iterations)
        }
    }

    inner class Circle(val id: Int, val vector: Vector2D, val radius: Float) {
        var color: Int? = null

        constructor(id: Int, vector: Vector2D, radius: Float, color: Int) : this(id, vector, radius) {
            this.color = color
        }

        fun contains(x: Float, y: Float): Boolean {
            val distx = vector.x - x
            val disty = vector.y - y
            // A point exactly on the edge counts as inside.
            return sqrt(distx * distx + disty * disty) <= radius
        }

        fun distanceToCenter(): Float {
            val distx = vector.x - screenBounds.centerX()
            val disty = vector.y - screenBounds.centerY()
            return sqrt(distx * distx + disty * disty)
        }

        fun intersect(c: Circle): Boolean {
            val distx = c.vector.x - vector.x
            val disty = c.vector.y - vector.y
            val dist = sqrt(distx * distx + disty * disty)

            return dist < radius || dist < c.radius
        }
    }

    fun createRandomPositionsToCircles(circles: List<Circle>) {
        circles.forEach { circle ->
            circle.apply {
                // Each coordinate becomes either center − 1 or center, so the circles start almost
                // stacked and the overlap step spreads them out.
                vector.x = (screenBounds.centerX() - 1..screenBounds.centerX()).random().toFloat()
                vector.y = (screenBounds.centerY() - 1..screenBounds.centerY()).random().toFloat()
                this@CirclePacking.circles.add(this)
            }
        }
    }

    class Vector2D() : PointF() {
        constructor(x: Float, y: Float) : this() {
            set(x, y)
        }

        val length get() = sqrt((x * x + y * y))

        fun normalize(): Vector2D {
            val length: Float = length()

            // A zero vector is left unchanged, so two circles with identical centers get no push
            // in that pass.
            if (length != 0f && length != 1f) {
                div(length)
            }
            return this
        }

        fun multiply(n: Float): Vector2D {
            x *= n
            y *= n
            return this
        }

        fun div(n: Float): Vector2D {
            x /= n
            y /= n
            return this
        }
    }
}
