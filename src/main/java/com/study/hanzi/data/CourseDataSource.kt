/*
 * Shared in-memory course list, empty until CoursePresenter stores a fetched one; each set
 * replaces it whole.
 */
package com.study.hanzi.data

import com.study.hanzi.bean.CourseDo

object CourseDataSource {
    private var courses: List<CourseDo> = emptyList()

    fun getCourses() = courses

    fun setCourses(list: List<CourseDo>) {
        courses = list
    }
}
