package com.nc.liteapp.module.home.batterycharging

import com.nc.liteapp.R
import com.nc.liteapp.base.PageFragment

/** The pages of the charging tab's ViewPager. */
class ChargeFragment1 : PageFragment(R.drawable.page_charge1)

class ChargeFragment2 : PageFragment(R.drawable.page_charge2)

class ChargeFragment3 : PageFragment(R.drawable.page_charge3)
