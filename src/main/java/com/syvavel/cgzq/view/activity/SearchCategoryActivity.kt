/*
 * Filters OssUtils.ossCategoryObjects into the list that CategoryAdapter shows. filter runs once
 * with an empty string in onCreate, which keeps every category, and again after each edit of
 * search_input; each time it rebuilds categories from scratch and refreshes the adapter. Tapping a
 * row opens SjdtActivity with that Category in the intent.
 */
package com.syvavel.cgzq.view.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.model.Category
import com.syvavel.cgzq.utils.OssUtils
import com.syvavel.cgzq.view.custom.CommonTitleView

/**
 * Lists the categories and narrows them to the names holding the typed text. A tap starts
 * practice in that category.
 */
class SearchCategoryActivity : AppCompatActivity() {

    private val categories = ArrayList<Category>()
    private lateinit var adapter: CategoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_category)

        findViewById<CommonTitleView>(R.id.titlebar).setCLickListener(Runnable { finish() }, null)

        // The adapter must be set before filter("") runs, because filter calls
        // notifyDataSetChanged on it and reading the lateinit field while it is unset throws.
        adapter = CategoryAdapter()
        val list = findViewById<RecyclerView>(R.id.search_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        filter("")

        findViewById<EditText>(R.id.search_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Only the final text matters, so the other two callbacks stay empty; a null
                // Editable counts as empty and shows every category.
                filter(s?.toString() ?: "")
            }
        })
    }

    fun filter(text: String) {
        categories.clear()
        for (category in OssUtils.ossCategoryObjects) {
            // Case is ignored, so typing abc matches a name containing ABC; an empty text matches
            // every name, since each string contains the empty string.
            if (category.category_name.contains(text, true)) {
                categories.add(category)
            }
        }
        adapter.notifyDataSetChanged()
    }

    private class CategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val tips: TextView = view.findViewById(R.id.tips)
    }

    private inner class CategoryAdapter : RecyclerView.Adapter<CategoryHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
            return CategoryHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.search_category_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
            val category = categories[position]
            holder.title.text = category.category_name
            holder.tips.text = category.tips
            // The listener is set again on every bind, so a recycled row always opens the category
            // it shows now.
            holder.itemView.setOnClickListener {
                val intent = Intent(this@SearchCategoryActivity, SjdtActivity::class.java).also {
                    // For this putExtra call to compile, Category must be Serializable or
                    // Parcelable.
                    it.putExtra(Config.INTENT.CATEGORY_DATA, category)
                }
                startActivity(intent)
            }
        }

        override fun getItemCount(): Int {
            return categories.size
        }
    }
}
