/*
 * Builds the home course screen: onCreateView inflates the layout and keeps its views, then
 * onActivityCreated, which runs after it, creates the CoursePresenter and CourseAdapter and asks
 * the presenter for the course list. The presenter answers through the CourseView methods here,
 * which show or hide the loading layout, refresh the list from CourseDataSource and fill a
 * two-page banner with a fixed help image and the course cover. A first-run VIP code dialog is
 * shown once and remembered in PrefsHelper.
 */
package com.study.hanzi.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.dotools.umlibrary.UMPostUtils
import com.study.hanzi.R
import com.study.hanzi.bean.CourseDo
import com.study.hanzi.data.CourseDataSource
import com.study.hanzi.dialog.VipCodeDialog
import com.study.hanzi.mvp.contract.CourseContract
import com.study.hanzi.mvp.contract.CourseView
import com.study.hanzi.mvp.presenter.CoursePresenter
import com.study.hanzi.ui.study.CourseAdapter
import com.study.hanzi.util.DensityUtils
import com.study.hanzi.util.PrefsHelper
import com.to.aboomy.banner.Banner
import com.to.aboomy.banner.HolderCreator
import com.to.aboomy.banner.IndicatorView
import com.to.aboomy.banner.ScaleInTransformer

class HomeFragment : Fragment(), CourseView {

    private var banner: Banner? = null

    private var recyclerView: RecyclerView? = null

    var courseAdapter: CourseAdapter? = null

    var titleView: TextView? = null

    var helpImage: ImageView? = null

    private var headerLayout: ConstraintLayout? = null

    private var actionButton: Button? = null

    private var presenter: CourseContract? = null

    var loadingLayout: LinearLayout? = null

    /**
     * Always the first banner page, so it sits at index 0, the page that opens the VIP help
     * screen.
     */
    val imageUrl = "https://images.example/upload/20201229/c9f43bff2d11bc5710250e025eec7804.png"

    /**
     * Handler() binds to the looper of the thread that creates the fragment; setupBanner uses it
     * for the delayed help-icon reveal.
     */
    val handler = Handler()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val coursePresenter = CoursePresenter(this, requireContext())
        presenter = coursePresenter
        courseAdapter = CourseAdapter(requireActivity(), coursePresenter)
        // recyclerView was assigned in onCreateView, which runs before this method.
        recyclerView?.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView?.adapter = courseAdapter
        coursePresenter.loadCourseList()
        // The flag defaults to false, so the dialog and its two analytics events fire on the first
        // run only; storing true right after showing keeps it from appearing again.
        val isshowvipcodedialog = PrefsHelper.getBoolean("isshowvipcodedialog", false)
        if (!isshowvipcodedialog) {
            VipCodeDialog(requireContext(), "home").show()
            PrefsHelper.put("isshowvipcodedialog", true)
            UMPostUtils.onEvent(requireContext(), "fp_vip_pop_show")
            UMPostUtils.onEvent(requireContext(), "vip_pop_show")
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_course_layout, container, false)
        this.recyclerView = view.findViewById(R.id.rc_course)
        this.titleView = view.findViewById(R.id.titleView)
        this.helpImage = view.findViewById(R.id.helpImage)
        this.headerLayout = view.findViewById(R.id.layout_header)
        this.actionButton = view.findViewById(R.id.actionButton)
        this.loadingLayout = view.findViewById(R.id.loading_progress_layout)
        // The two listeners differ only by the number, 0 for the header and 1 for the action
        // button.
        headerLayout?.setOnClickListener(HomeClickListener(0, this))
        actionButton?.setOnClickListener(HomeClickListener(1, this))
        banner = view.findViewById(R.id.homebanner)
        return view
    }

    override fun showLoading() {
        // Skipped when the presenter calls back after the fragment has detached.
        activity?.runOnUiThread {
            loadingLayout?.visibility = View.VISIBLE
        }
    }

    override fun hideLoading(json: String) {
        activity?.runOnUiThread {
            loadingLayout?.visibility = View.GONE
        }
    }

    override fun refreshCourses() {
        activity?.runOnUiThread {
            // The new list is read from CourseDataSource rather than passed in, then the whole
            // adapter is redrawn.
            courseAdapter?.setCourses(CourseDataSource.getCourses())
            courseAdapter?.notifyDataSetChanged()
        }
    }

    fun notifyAdapterChanged() {
        // Unlike the next method this runs on the caller's thread, so it must be called on the
        // main thread.
        if (courseAdapter != null) {
            courseAdapter!!.notifyDataSetChanged()
        }
    }

    fun notifyAdapterChangedOnUiThread() {
        // isAdded is checked first because requireActivity throws when the fragment has no
        // activity.
        if (isAdded) {
            requireActivity().runOnUiThread {
                courseAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun showCourse(courseDo: CourseDo) {
        activity?.runOnUiThread {
            // Page order fixes the banner behavior: imageUrl at 0 and the cover at 1 line up with
            // the indices that BannerImageFactory and onPageSelected branch on.
            val arrayList = ArrayList<String>()
            arrayList.add(imageUrl)
            arrayList.add(courseDo.courseCoverImageUrl)
            setupBanner(arrayList)
            titleView?.text = courseDo.courseName
        }
    }

    inner class BannerImageFactory : HolderCreator {
        /**
         * The index matches the page order from showCourse: 0 opens the VIP help screen and 1
         * plays the course.
         */
        override fun createView(context: Context, index: Int, item: Any): View {
            val imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            val requestBuilder = Glide.with(imageView).asDrawable()
            requestBuilder.load(item)
            requestBuilder.into(imageView)
            // Indices other than 0 and 1 only log the shared banner_click event.
            imageView.setOnClickListener {
                if (index != 0) {
                    if (index == 1) {
                        presenter?.playBanner(requireActivity())
                        UMPostUtils.onEvent(requireContext(), "recommend_banner_click")
                    }
                } else {
                    // The help screen is reached through an implicit ACTION_VIEW intent on a URI
                    // built from this app's package name, not through a class reference.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                "scheme://" + requireContext()
                                    .packageName + "/VipHelpActivity"
                            )
                        )
                    )
                    UMPostUtils.onEvent(requireContext(), "how_get_vip_banner_click")
                }
                // Logged for every tapped page, after any page-specific event.
                UMPostUtils.onEvent(requireActivity(), "banner_click")
            }
            return imageView
        }
    }

    private fun setupBanner(list: ArrayList<String>) {
        val indicatorView =
            IndicatorView(activity).setIndicatorColor(Color.DKGRAY).setIndicatorSelectorColor(Color.WHITE)
        // Both page margins are 10 dp converted to pixels for the current screen density;
        // setPages(list) runs last, after the indicator, holder creator and transformer are set.
        banner?.setIndicator(indicatorView)?.setHolderCreator(BannerImageFactory())?.setPageMargin(
            DensityUtils.dpToPx(
                activity,
                10.0
            ), DensityUtils.dpToPx(activity, 10.0)
        )?.setPageTransformer(true, ScaleInTransformer())?.setPages(list)
        banner?.setOuterPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // The help icon shows only on the course page, 500 ms after selection; a swipe away
                // cancels the pending call.
                if (position == 1) {
                    handler.postDelayed({ helpImage?.visibility = View.VISIBLE }, 500)
                } else {
                    // removeCallbacksAndMessages(null) drops everything queued on this handler,
                    // which in this class is only the delayed help-icon reveal.
                    handler.removeCallbacksAndMessages(null)
                    helpImage?.visibility = View.GONE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun onDestroyView() {
        // Adds nothing to the superclass behavior.
        super.onDestroyView()
    }
}
