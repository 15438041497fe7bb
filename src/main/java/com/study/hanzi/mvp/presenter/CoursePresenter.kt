/*
 * Fetches the course list through ServerApi and stores it in CourseDataSource. It then has the
 * view redraw and show the first course; playing hands a course's video URL to the system.
 */
package com.study.hanzi.mvp.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.Gson
import com.study.hanzi.bean.CourseDo
import com.study.hanzi.bean.CourseListEntity
import com.study.hanzi.data.CourseDataSource
import com.study.hanzi.manager.ServerApi
import com.study.hanzi.mvp.contract.CourseContract
import com.study.hanzi.mvp.contract.CourseView

/**
 * Loads the courses from the backend for the home screen; the first course is the recommended
 * one that the banner shows.
 */
class CoursePresenter(private val view: CourseView, context: Context) : CourseContract {
    override fun loadCourseList() {
        view.showLoading()
        ServerApi.post("course/list", emptyMap(), { json ->
            CourseDataSource.setCourses(Gson().fromJson(json, CourseListEntity::class.java).data.orEmpty())
            // The list is stored before these calls so the view reads the new one; null data
            // stores an empty list and shows no course.
            view.hideLoading(json)
            view.refreshCourses()
            CourseDataSource.getCourses().firstOrNull()?.let { view.showCourse(it) }
        }, { msg -> view.hideLoading(msg) })
    }

    override fun playBanner(activity: Activity) {
        // Does nothing while the list is empty, such as before loading finishes or after it
        // failed.
        CourseDataSource.getCourses().firstOrNull()?.let { playCourse(activity, it) }
    }

    override fun playCourse(activity: Activity, courseDo: CourseDo) {
        // The video URL opens in whichever app handles ACTION_VIEW for it.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(courseDo.courseVideoUrl)))
    }
}
