/*
 * The tests log in a fresh user, record answers and matches through the Retrofit services, then
 * run StaticsViewModel.fetchStatics and compare its three lists with values worked out from those
 * answers. The test object subscribes itself to EventBus in user(), so each StaticsFirstLoadEvent
 * lands in events as "isEmpty status" text, in posting order.
 */
package com.syvavel.cgzq

import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.event.StaticsFirstLoadEvent
import com.syvavel.cgzq.http.RetrofitManager
import com.syvavel.cgzq.http.service.BattleService
import com.syvavel.cgzq.http.service.QuestionService
import com.syvavel.cgzq.model.Analyse
import com.syvavel.cgzq.model.User
import com.syvavel.cgzq.viewmodel.StaticsViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class StaticsTest : AppTest() {
    private val events = ArrayList<String>()

    @Subscribe
    fun loaded(e: StaticsFirstLoadEvent) {
        events += "${e.isEmpty} ${e.status}"
    }

    private fun user(): String {
        // nanoTime gives each test a new user with no earlier answers. EventBus throws if the same
        // object registers twice, so call this once per test.
        val id = "st" + System.nanoTime()
        DbManager.INSTANCE!!.insertUser(apiCall("account/login", "user_id=$id&user_name=$id").getObject("data", User::class.java))
        EventBus.getDefault().register(this)
        return id
    }

    /**
     * blockingFirst waits for each answer before the next one is sent. The rates below show that 1
     * counts as right, 0 as wrong, and that answers given after a match count toward that match's
     * mode.
     */
    private fun answer(id: String, vararg asks: Int) =
        asks.forEach { RetrofitManager.instance.create(QuestionService::class.java).answer(id, it).blockingFirst() }

    private fun match(id: String, type: Int) =
        RetrofitManager.instance.create(BattleService::class.java).matchUser(id, type).blockingFirst()

    private fun vm() = StaticsViewModel(RuntimeEnvironment.getApplication())

    private fun List<Analyse>.show(value: (Analyse) -> Number) =
        joinToString { "${it.category_name} ${value(it)}" }

    // Statistics by mode from the recorded answers fill the view model, the first load posted once.
    @Test
    fun staticsByMode() {
        val id = user()
        answer(id, 1, 1, 0)
        match(id, 0)
        answer(id, 1)
        val vm = vm()
        vm.fetchStatics()
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("false 0"), events)
        // 练习 holds the first three answers with two right (2/3 = 66.67). 休闲对战 holds the one right
        // answer after match type 0 (100.0). The shares are 1/4 = 25.0 and 3/4 = 75.0.
        assertEquals("练习 3, 休闲对战 1", vm.myAnswers.show { it.count })
        assertEquals("练习 66.67, 休闲对战 100.0", vm.myRightRate.show { it.rate })
        assertEquals("休闲对战 25.0, 练习 75.0", vm.myCategories.show { it.percent })
        match(id, 1)
        answer(id, 0, 0, 0, 0)
        vm.fetchStatics()
        // The second fetch posts no event, so the wait polls the list instead. 排位赛 comes from
        // match type 1 with four wrong answers, so the shares are 4/8 = 50.0, 3/8 = 37.5 and 1/8 =
        // 12.5.
        waitFor { vm.myAnswers.size == 3 }
        assertEquals("练习 3, 休闲对战 1, 排位赛 4", vm.myAnswers.show { it.count })
        assertEquals("练习 66.67, 休闲对战 100.0, 排位赛 0.0", vm.myRightRate.show { it.rate })
        assertEquals("休闲对战 12.5, 练习 37.5, 排位赛 50.0", vm.myCategories.show { it.percent })
        assertEquals(listOf("false 0"), events)
    }

    // One mode only is too little data; an unreachable server posts the error.
    @Test
    fun tooLittleDataAndError() {
        val id = user()
        answer(id, 1)
        vm().fetchStatics()
        waitFor { events.isNotEmpty() }
        whileOffline {
            vm().fetchStatics()
            waitFor { events.size == 2 }
        }
        // The single answer leaves one mode, posted as empty with status 0. Each new view model
        // posts its own first load, so the offline fetch adds the error entry.
        assertEquals(listOf("true 0", "true ${Config.RESP.ERROR}"), events)
    }
}
