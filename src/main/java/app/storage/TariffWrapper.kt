/*
 * Turns TariffCategory objects into rows keyed by their code, with the category serialized as Gson
 * JSON, and rebuilds them. Batch wrapping shares one Gson across wrapTariffCategory calls and
 * drops categories that yield null. Batch unwrapping drops rows whose JSON is empty or fails to
 * parse. Errors are caught and not thrown.
 */
package app.storage

import com.google.gson.Gson
import com.priravik.priravik.struct.TariffCategory
import network.ApiCall

data class TariffWrapper(
      var code: String = "",
      val tariffJson:String? = null
){
    companion object{
        fun wrapTariffCategories(tariffCategoryList:List<TariffCategory>?) = runCatching<List<TariffWrapper>> {
            val gson = Gson()

            val list = ArrayList<TariffWrapper>()
            tariffCategoryList?.forEach {  tariffCategory ->
                wrapTariffCategory(tariffCategory,gson)?.let { list.add(it) }
            }
            list
        }.getOrDefault(ArrayList())

        // Categories without a non-empty code are not wrapped.
        fun wrapTariffCategory(tariffCategory:TariffCategory?, gson: Gson?) = runCatching<TariffWrapper?> {
            // Because takeIf rejects an empty code, a wrapper produced here never keeps the empty
            // default code.
            tariffCategory?.code?.takeIf { it.isNotEmpty() }?.let { code ->
                TariffWrapper(
                    code = code,
                    tariffJson = (gson?: Gson()).toJson(tariffCategory)
                )
            }
        }.getOrNull()

        fun unwrapTariffCategory(wrapper: TariffWrapper?, gson: Gson?) :TariffCategory? {
            val input = wrapper?.tariffJson

            if(input==null || input.isEmpty())
            {
                return null
            }

             return runCatching {
                (gson?: Gson()).fromJson<TariffCategory>(input,object :ApiCall<TariffCategory>(){}.type )
            }.getOrNull()
        }

        fun unwrapTariffCategories(wrapper:List<TariffWrapper>?,gson:Gson?): List<TariffCategory> {
            if(wrapper.isNullOrEmpty())
            {
                return arrayListOf()
            }

            return runCatching{
                // unwrapTariffCategory catches its own parse errors, so a bad row is skipped
                // instead of emptying the whole result.
                wrapper.mapNotNull { unwrapTariffCategory(it,gson?: Gson()) }
            }.getOrDefault(arrayListOf())
        }
    }
}
