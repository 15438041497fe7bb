/*
 * Callbacks CoursePresenter drives; hideLoading gets the answer JSON on success or the error
 * message on failure.
 */
package com.study.hanzi.mvp.contract

import com.study.hanzi.bean.CourseDo

interface CourseView {
    fun showLoading()
    fun hideLoading(json: String)
    fun refreshCourses()
    fun showCourse(courseDo: CourseDo)
}
