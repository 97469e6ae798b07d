@file:JvmName("Durations")

package sessions.config

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * value.toDuration(unit) as a Duration object, for Java callers: Java cannot box the value class itself.
 */
@JvmName("toDuration")
fun boxedDuration(value: Int, unit: DurationUnit): Duration? = value.toDuration(unit)
