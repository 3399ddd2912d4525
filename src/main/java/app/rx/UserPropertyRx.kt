package app.rx

import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.lib.models.UserProperty
import io.jaldafen.android.lib.network.responses.base.NetworkResponse
import io.reactivex.Observable

/**
 * Установить одно пользовательское свойство по имени ключа
 * @param any поток с id пользователя
 * @param key имя ключа
 * @param value значение свойства
 * @return результат операции
 */
fun setUserProperty(any: Observable<String>, key: String, value: String) : Observable<Boolean> {
		// Prefixes the key with a dollar sign: key "name" becomes "$name".
		val property = UserProperty(String.format("\$%s", key), value)
		// Errors from the request are turned into a single false instead of an error.
		return Observable.defer { setUserPropertySource(any, property) }
				.onErrorReturn { onErrorFalse(it) }
}

private fun setUserPropertySource(any: Observable<String>, userProperty: UserProperty): Observable<Boolean> {
		return any.flatMap { setPropertyForUser(userProperty, it) }
}

private fun setPropertyForUser(userProperty: UserProperty, userId: String): Observable<Boolean> {
		return SdkCore.getService().carrotLib.setProperty(userId, userProperty)
				.map { isStatusOk(it) }
}

/**
 * Only status 200 counts as success; any other code, including other 2xx codes, gives false.
 */
private fun isStatusOk(res: NetworkResponse): Boolean = res.status == 200

private fun onErrorFalse(error: Throwable): Boolean = false
