/*
 * Actions the home screen asks of CoursePresenter: load the list, play the banner course, or play
 * a chosen one.
 */
package com.study.hanzi.mvp.contract

import android.app.Activity
import com.study.hanzi.bean.CourseDo

interface CourseContract {
    fun loadCourseList()
    fun playBanner(activity: Activity)
    fun playCourse(activity: Activity, courseDo: CourseDo)
}
