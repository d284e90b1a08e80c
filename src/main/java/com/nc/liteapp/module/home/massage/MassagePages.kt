package com.nc.liteapp.module.home.massage

import com.nc.liteapp.R
import com.nc.liteapp.base.PageFragment

/** The pages of the massage tab's ViewPager. */
class MassageFragment1 : PageFragment(R.drawable.page_massage1)

class MassageFragment2 : PageFragment(R.drawable.page_massage2)
