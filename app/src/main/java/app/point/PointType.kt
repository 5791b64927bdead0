package app.point

/** The kinds of points; the ordinal is sent (as text) for the point history. */
enum class PointType {
    POINT1, POINT2, CASH
}
