package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID

/**
 * Stand-in for the app's backend, which is not to be had here: an HTTP server on this machine, on
 * the port of the app's server_url setting, state in memory. It answers the form POSTs of the app's
 * ServerApi with JSON, refuses with status 400 and the message as the body, and serves this
 * folder's files under /files/. The plans and courses are in data.json.
 */
object BackendServer {
    private class User(val userId: String, var userNickName: String, var userSex: Int)

    private class Refused(message: String) : Exception(message)

    private val dir = File("stubs/backend")
    private val gson = Gson()
    private val data = JsonParser.parseString(File(dir, "data.json").readText()).asJsonObject
    private val usersByOpenId = HashMap<String, User>()
    private val orders = ArrayList<Map<String, Any>>()
    private var server: HttpServer? = null

    fun start(port: Int) {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server!!.createContext("/") { exchange -> exchange.use { answer(it) } }
        server!!.start()
    }

    fun stop() {
        server?.stop(0)
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        val (code, body) = try {
            if (path.startsWith("files/")) 200 to File(dir, path.removePrefix("files/")).readBytes() else {
                val params = exchange.requestBody.readBytes().decodeToString().split('&').filter { '=' in it }
                    .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                200 to call(path, params, "http://" + exchange.requestHeaders.getFirst("Host") + "/").toByteArray()
            }
        } catch (e: Refused) {
            400 to e.message!!.toByteArray()
        } catch (e: Exception) {
            500 to ByteArray(0)
        }
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun call(path: String, params: Map<String, String>, host: String): String = when (path) {
        "user/login" -> json(usersByOpenId.getOrPut(params.getValue("openId")) {
            User(UUID.randomUUID().toString(), "学员" + (usersByOpenId.size + 1), -1)
        })
        "user/update" -> json(user(params).apply {
            userNickName = params.getValue("userNickName")
            userSex = params.getValue("userSex").toInt()
        })
        "user/delete" -> json(user(params).also { usersByOpenId.values.remove(it) })
        "app/qrcode" -> json(mapOf("wxQrcodeUrl" to host + "files/wx_qrcode.png"))
        // A VIP code check is a licence check: this stand-in refuses every code
        "vip/convert" -> throw Refused("兑换码无效")
        "pay/prices" -> json(data["plans"])
        "pay/order" -> order(params)
        "course/list" -> json(JsonArray().apply {
            for (course in data["courses"].asJsonArray.map { it.asJsonObject.deepCopy() }) {
                for (key in listOf("courseCoverImageUrl", "courseVideoUrl")) course.addProperty(key, host + course[key].asString)
                add(course)
            }
        })
        else -> throw IllegalArgumentException(path)
    }

    private fun user(params: Map<String, String>) =
        usersByOpenId.values.firstOrNull { it.userId == params["userId"] } ?: throw Refused("用户不存在")

    private fun json(data: Any?) = gson.toJson(mapOf("data" to data))

    /** Records an unpaid order and answers what the chosen payment's SDK needs to pay it. */
    private fun order(params: Map<String, String>): String {
        val user = user(params)
        val plan = data["plans"].asJsonArray.first { it.asJsonObject["afpId"].asString == params["afpId"] }
        val orderId = "HZ" + (orders.size + 1)
        orders.add(mapOf("orderId" to orderId, "userId" to user.userId, "plan" to plan, "payType" to params.getValue("payType")))
        val nonce = UUID.randomUUID().toString()
        if (params["payType"] == "ALI_PAY") {
            val content = gson.toJson(mapOf("out_trade_no" to orderId, "total_amount" to plan.asJsonObject["afpPrice"]))
            return "alipay_sdk=stand_in&app_id=stand_in&biz_content=" + URLEncoder.encode(content, "UTF-8") + "&sign=$nonce"
        }
        val order = mapOf("appid" to "YOUR_WECHAT_APP_ID", "partnerid" to "stand_in", "prepayid" to "wx_$orderId",
            "noncestr" to nonce, "sign" to nonce.hashCode().toString(16))
        return gson.toJson(mapOf("data" to order, "timeStamp" to System.currentTimeMillis() / 1000))
    }
}
