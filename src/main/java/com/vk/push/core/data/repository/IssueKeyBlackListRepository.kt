package com.vk.push.core.data.repository

import android.content.Context
import com.vk.push.core.filedatastore.FileDataSource

internal class IssueKeyBlackListRepository(context: Context) {

    private val fileDataSource = FileDataSource(context, blackListFileName)

    suspend fun getBlackList(): List<String> {
        // A missing or unreadable file, or an empty saved list, yields an empty list.
        return fileDataSource.getData().getOrNull()?.takeIf { it.isNotEmpty() }?.split(",") ?: emptyList()
    }

    suspend fun setBlackList(blackList: List<String>) {
        // Keys must not contain commas, since reading splits entries on them.
        fileDataSource.setData(blackList.joinToString(","))
    }

    companion object {
        private const val blackListFileName = "issue_keys_black_list.txt"
    }
}
