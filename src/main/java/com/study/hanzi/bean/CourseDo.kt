/*
 * Gson shapes of a course and of the course list, whose data may be null.
 */
package com.study.hanzi.bean

class CourseDo(val courseName: String, val courseCoverImageUrl: String, val courseVideoUrl: String)

class CourseListEntity(val data: List<CourseDo>?)
