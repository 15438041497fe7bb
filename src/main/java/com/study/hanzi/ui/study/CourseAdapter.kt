/*
 * Shows the courses as rows of cover and name, and tapping a row asks CoursePresenter to play that
 * course. The list comes in through setCourses.
 */
package com.study.hanzi.ui.study

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.study.hanzi.R
import com.study.hanzi.bean.CourseDo
import com.study.hanzi.mvp.presenter.CoursePresenter

class CourseAdapter(private val activity: Activity, private val presenter: CoursePresenter) :
    RecyclerView.Adapter<CourseAdapter.ViewHolder>() {
    private var courses: List<CourseDo> = emptyList()

    /**
     * Only swaps the list; the adapter is not notified here, so rows change only after a notify
     * call.
     */
    fun setCourses(list: List<CourseDo>) {
        courses = list
    }

    override fun getItemCount() = courses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_course, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val course = courses[position]
        holder.name.text = course.courseName
        // Glide ties the load to the view, so a recycled row drops the previous cover request.
        Glide.with(holder.cover).load(course.courseCoverImageUrl).into(holder.cover)
        // A new listener is set on each bind, so a recycled row plays its current course, not an
        // old one.
        holder.itemView.setOnClickListener { presenter.playCourse(activity, course) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.course_cover)
        val name: TextView = view.findViewById(R.id.course_name)
    }
}
