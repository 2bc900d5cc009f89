package com.syvavel.cgzq

fun main() {
   var list :MutableList<User> = mutableListOf()
    list.add(User("privetra",5))
    list.add(User("aa",3))
    list.add(User("bb",2))
    list.add(User("cc",4))

    // The size check skips sorting lists of 0 or 1 items. The swapped arguments sort by age
    // descending. The sample prints privetra,5 then cc,4, aa,3 and bb,2.
    if (list.size>1) {
        list.sortWith( object : Comparator<User> {
            override fun compare(o1: User, o2: User): Int {
                return compareValues(o2.age, o1.age)
            }

        })
    }
    for(u in list) {
        println("${u.name},${u.age}")
    }

    lambdaFunc({ a:Int -> ""} )
}

fun lambdaFunc(func:(Int)->String) {

}
