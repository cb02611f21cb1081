/*
 * Stores Template objects as rows of a string id plus Gson JSON and restores them. Unwrapping goes
 * through unwrapTemplate, which returns null for empty or unparsable JSON, so unwrapTemplates
 * drops such rows without raising an error.
 */
package app.storage

import com.google.gson.Gson
import com.priravik.priravik.struct.Template
import network.ApiCall

data class FavoriteWrapper(
      val id: String = "0",
      val favoriteJson:String? = null
){

    companion object{

        fun wrapTemplates(favorites: List<Template>?):List<FavoriteWrapper> = runCatching {
            val list = arrayListOf<FavoriteWrapper>()
            favorites?.forEach { template ->
                list.add(FavoriteWrapper(
                    id = (template.id?:0L).toString(),
                    favoriteJson = Gson().toJson(template)
                ))
            }

            list
        }.onFailure { it.printStackTrace() }.getOrDefault(arrayListOf())

        fun unwrapTemplate(wrapper: FavoriteWrapper?, gson: Gson? = null): Template? {
            val input = wrapper?.favoriteJson

            if(input==null || input.isEmpty())
            {
                return null
            }

            return runCatching {
                (gson?: Gson()).fromJson<Template>(input,object :ApiCall<Template>(){}.type )
            }.getOrNull()
        }

        fun unwrapTemplates(wrapper:List<FavoriteWrapper>?,gson:Gson? = null): List<Template> {
            if(wrapper.isNullOrEmpty())
            {
                return arrayListOf()
            }

            return runCatching {
                wrapper.mapNotNull { unwrapTemplate(it,gson?: Gson()) }
            }.getOrDefault(arrayListOf())
        }

    }
}
